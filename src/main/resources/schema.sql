-- The tables that config.yml names: listings, players' stock, and the trade log.
CREATE TABLE IF NOT EXISTS `gmall_mall` (
  `Item` TEXT NOT NULL,
  `Price` DOUBLE NOT NULL,
  `Coin` INT NOT NULL,
  `Type` INT NOT NULL,
  `Time` BIGINT NOT NULL,
  `Owner` VARCHAR(64) NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `gmall_inv` (
  `Player` VARCHAR(64) NOT NULL,
  `Inv` MEDIUMTEXT NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `gmall_log` (
  `Owner` VARCHAR(64) NOT NULL,
  `Player` VARCHAR(64) NOT NULL,
  `Item` TEXT NOT NULL,
  `Price` DOUBLE NOT NULL,
  `Coin` VARCHAR(16) NOT NULL,
  `Type` VARCHAR(16) NOT NULL,
  `Time` VARCHAR(19) NOT NULL
) DEFAULT CHARSET=utf8mb4;
