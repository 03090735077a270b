// Ficha de marcadores de consumo alimentar (FMCA).
include "common.thrift"

namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.consumoalimentar

struct FichaConsumoAlimentarThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
	3: optional common.UnicaLotacaoHeaderThrift headerTransport;
	4: optional string uuidFicha;
	5: optional i32 tpCdsOrigem;
}
