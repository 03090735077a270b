package br.gov.bradebex.esus.cds.transport.dto.common;

/**
 * IVCF de uma visita. Ainda sem campos: vêm com a carga de tb_fat_ivcf.
 */
public class IvcfTransport {
}
